/*
 * An Executor that can also report whether it is currently busy.
 */
package app.executor;

import java.util.concurrent.Executor;

public interface ManagedExecutor extends Executor {
	public boolean isBusy();
}
