package be.renritra.ion;

public final class R {
    public static final class styleable {
        public static final int icon_name = 0;

        public static final int[] icon = {R.attr.name};
    }

    public static final class string {
        public static final int app_name = 0x7f0e0020;
    }

    public static final class raw {
        public static final int ionicons = 0x7f0d0000;
    }

    public static final class attr {
        public static final int name = 0x7f0300fc;
    }

    public static final class anim {
        public static final int rotate_left_1 = 0x7f010010;
    }
}
