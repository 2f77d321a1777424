package com.elnoren.mobile.resource.home;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import e.g.u.home.HomeFragment;

/**
 * The home page on a screen of its own (outside the main tabs).
 */
public class HomeActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, HomeFragment.newInstance()).commit();
        }
    }
}
