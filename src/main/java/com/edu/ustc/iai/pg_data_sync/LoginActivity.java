/*
 * Validates the two fields locally, then posts the credentials asynchronously under the fixed
 * client id "pad-app". The answer counts as a success only when it carries a non-blank token. Only
 * then are the same UserAuthInfo instance and the returned user id kept and the screen replaced.
 * Any other answer leaves the screen open for another try.
 */
package com.edu.ustc.iai.pg_data_sync;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.edu.ustc.iai.pg_data_sync.databinding.ActivityLoginBinding;
import com.edu.ustc.iai.pg_data_sync.network.HttpResponse;
import com.edu.ustc.iai.pg_data_sync.network.OAuthHolder;
import com.edu.ustc.iai.pg_data_sync.network.RetrofitNetwork;
import com.edu.ustc.iai.pg_data_sync.network.dto.JwtLoginInfo;
import com.edu.ustc.iai.pg_data_sync.network.dto.UserAuthInfo;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Sign-in. On success the auth info goes to OAuthHolder (TokenInterceptor logs in again with it),
 * the user id to SharedPreferences "loginInfo" (HomeFragment reads it), and MainActivity opens.
 */
public class LoginActivity extends AppCompatActivity {

    private ActivityLoginBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityLoginBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        binding.loginButtonConfirm.setOnClickListener(v -> login());
    }

    private void login() {
        // Only the user name is trimmed; the password is sent exactly as typed, so leading or
        // trailing spaces are part of it.
        String username = binding.textviewUsername.getText().toString().trim();
        String password = binding.textviewPassword.getText().toString();
        // isAnyBlank also rejects whitespace-only values, so a password of only spaces is refused
        // here and no request is made.
        if (StringUtils.isAnyBlank(username, password)) {
            Toast.makeText(this, "请输入用户名和密码", Toast.LENGTH_SHORT).show();
            return;
        }
        UserAuthInfo authInfo = new UserAuthInfo();
        authInfo.setUsername(username);
        authInfo.setPassword(password);
        authInfo.setClientId("pad-app");
        // enqueue runs the request off the main thread and Retrofit delivers both callbacks back
        // on the main thread, which is why they can show toasts and start activities directly.
        RetrofitNetwork.getUserService().login("Org_SCUT_TEST", authInfo).enqueue(new Callback<HttpResponse<JwtLoginInfo>>() {
            @Override
            public void onResponse(Call<HttpResponse<JwtLoginInfo>> call, Response<HttpResponse<JwtLoginInfo>> response) {
                HttpResponse<JwtLoginInfo> body = response.body();
                // A null body (Retrofit's result for a non-2xx status), missing data and a blank
                // token all fall into the same refusal branch.
                if (body == null || body.getData() == null || StringUtils.isBlank(body.getData().getToken())) {
                    // The platform's own non-blank msg is preferred, e.g. the wrong-password text
                    // the tests expect; otherwise the generic failure text is shown.
                    String msg = body != null && StringUtils.isNotBlank(body.getMsg()) ? body.getMsg() : "登录失败";
                    Toast.makeText(LoginActivity.this, msg, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Stored only after a token arrived, so a refused login leaves OAuthHolder
                // untouched.
                OAuthHolder.setUserAuthInfo(authInfo);
                getSharedPreferences("loginInfo", Context.MODE_PRIVATE).edit()
                        .putString("userId", body.getData().getUserId()).apply();
                startActivity(new Intent(LoginActivity.this, MainActivity.class));
                finish();
            }

            @Override
            public void onFailure(Call<HttpResponse<JwtLoginInfo>> call, Throwable t) {
                // Reached for transport or parsing errors only; HTTP error statuses arrive in
                // onResponse instead.
                Toast.makeText(LoginActivity.this, "网络连接失败", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
