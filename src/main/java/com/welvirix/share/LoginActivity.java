/*
 * Logs in with one tap by POSTing action=login and the channel name to Global.requestPath. A JSON
 * reply with user_id is stored in the user_info preferences, where Tools.getUserInfo reads it, and
 * then MainActivity starts and this activity finishes. A network error, or a reply without a
 * readable user_id, only shows a toast: the stored id stays as it was and the screen stays open.
 */
package com.welvirix.share;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {
    private RequestQueue mQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // This queue belongs to this activity. It is separate from MainActivity.mQueue, which is
        // only set once MainActivity is created.
        mQueue = Volley.newRequestQueue(this);

        findViewById(R.id.login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every tap sends a new request, even while an earlier one is still pending.
                login();
            }
        });
    }

    private void login() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Global.requestPath, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try{
                    // getString throws when the reply is not JSON or lacks user_id, and that
                    // exception ends in loginFailed.
                    String userId = new JSONObject(response).getString("user_id");
                    //保存到Tools.getUserInfo读取的位置
                    getSharedPreferences(Tools.USER_INFO, Context.MODE_PRIVATE).edit().putString(Tools.USER_ID, userId).apply();

                    startActivity(new Intent(LoginActivity.this, MainActivity.class));
                    // Finishing removes login from the back stack, so pressing Back in
                    // MainActivity does not return here.
                    finish();
                }catch (Exception ex) {
                    loginFailed();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loginFailed();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<String, String>();
                map.put("action", "login");
                map.put("channel", Global.channelName);
                return map;
            }
        };
        mQueue.add(stringRequest);
    }

    private void loginFailed() {
        Toast.makeText(this, R.string.login_failed, Toast.LENGTH_SHORT).show();
    }
}
