/*
 * Hosts the home screen after sign-in. It places HomeFragment once, asks for fine location when it
 * is not yet granted, and wires sign-out. Sign-out erases the saved login preferences and the
 * in-memory credentials before returning to LoginActivity.
 */
package com.edu.ustc.iai.pg_data_sync;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.edu.ustc.iai.pg_data_sync.databinding.ActivityMainBinding;
import com.edu.ustc.iai.pg_data_sync.network.OAuthHolder;
import com.edu.ustc.iai.pg_data_sync.ui.HomeFragment;

/**
 * Hosts HomeFragment in app_bar_main; the drawer's login_exist signs out.
 */
public class MainActivity extends AppCompatActivity {

    private ActivityMainBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityMainBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // Only on a fresh start: after recreation the fragment manager restores HomeFragment
        // itself, and replacing again would build a second instance.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.app_bar_main, new HomeFragment()).commit();
        }
        // Scanning for the wristbands needs the location permission.
        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // The request is asynchronous; onCreate carries on without waiting for the user's
            // answer.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        }
        binding.loginExist.setOnClickListener(v -> {
            // Both the preferences and OAuthHolder must be emptied for the next start to need a
            // fresh sign-in; SignInTest checks both.
            getSharedPreferences("loginInfo", Context.MODE_PRIVATE).edit().clear().apply();
            OAuthHolder.setUserAuthInfo(null);
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        });
    }
}
