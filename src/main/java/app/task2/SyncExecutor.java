/*
 * Runs each command at once on the calling thread; the ProgressReporter argument is accepted and
 * ignored.
 */
package app.task2;

import java.util.concurrent.Executor;

public final class SyncExecutor implements Executor
{
    public SyncExecutor(ProgressReporter progressReporter)
    {
    }

    @Override
    public void execute(Runnable command)
    {
        command.run();
    }
}
