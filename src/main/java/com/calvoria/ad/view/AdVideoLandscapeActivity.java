package com.calvoria.ad.view;

/**
 * The same full-screen ad host as AdVideoActivity, declared landscape in the manifest; started
 * for slots whose orientation asks for landscape.
 */
public class AdVideoLandscapeActivity extends AdVideoActivity {
}
