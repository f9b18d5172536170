package com.garvevik.audiosoundsprojects;

/**
 * Maps horizontal swipes on the wallpaper to the next and previous sound, with wrap-around.
 */
class SwipeGestureListener extends BaseDrawerActivity.SwipeTouchListener {

    final MainActivity activity;

    SwipeGestureListener(MainActivity activity) {
        // Qualified super call, because SwipeTouchListener is an inner class of BaseDrawerActivity.
        activity.super();
        this.activity = activity;
    }

    @Override
    public void onSwipeLeft() {
        activity.nextSound(null);
    }

    @Override
    public void onSwipeRight() {
        activity.previousSound(null);
    }
}
