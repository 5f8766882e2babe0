package com.yqt.autolayout;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Stand-in for the screen-adaptation library's base activity (not served). The library scales
 * layout sizes from a design size; here screens lay out with their plain sizes.
 */
public class AutoLayoutActivity extends AppCompatActivity {
}
