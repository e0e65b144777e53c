/*
 * Activity whose onCreate only defers to the superclass, setting no layout, view or state.
 */
package com.renvirex.app.app;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class TestActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
