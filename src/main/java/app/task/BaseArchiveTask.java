/*
 * Base for the archive tasks. doInBackground hands off to computeInBackground, and the pre and
 * post hooks do nothing by default. executeOnPool starts the task on AsyncTask's shared thread
 * pool and returns the task.
 */
package app.task;

import android.os.AsyncTask;

public abstract class BaseArchiveTask<Result> extends AsyncTask<Void, Void, Result> {
    public abstract int getTaskType();

    @Override
    public void onPreExecute() {
    }

    public abstract Result computeInBackground();

    @Override
    public Result doInBackground(Void... params) {
        return computeInBackground();
    }

    @Override
    public void onPostExecute(Result result) {
    }

    public BaseArchiveTask<Result> executeOnPool() {
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        return this;
    }
}
