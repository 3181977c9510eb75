package com.evrabex.photo.main.task;

import android.os.AsyncTask;

/**
 * The app's background work: run in doInBackground, delivered on the main thread.
 */
public abstract class BackgroundTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}
