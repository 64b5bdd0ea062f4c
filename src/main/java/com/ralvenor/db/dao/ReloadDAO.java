package com.ralvenor.db.dao;

import com.ralvenor.db.bean.BaseBean;
import com.ralvenor.db.sql.Database;
import com.ralvenor.tools.asynchbeans.TimerManager;

import java.lang.ref.WeakReference;
import java.util.TimerTask;

public abstract class ReloadDAO<E extends BaseBean<E>> extends CacheDAO<E> {

	private TimerManager timer = null;
	
	/**
	 * Schedules a periodic reload notice when updateInterval is positive.
	 */
	protected ReloadDAO(Database database,long updateInterval){
		super(database);
		if(updateInterval>0){
			timer = new TimerManager();
			timer.schedule(reloadTask(new WeakReference<ReloadDAO<?>>(this)), 0L, updateInterval);
		}
	}

	/**
	 * The task holds the DAO only weakly, so a DAO its users drop can be reclaimed and its
	 * finalize cancels the timer.
	 */
	private static TimerTask reloadTask(final WeakReference<ReloadDAO<?>> dao) {
		return new TimerTask(){
			public void run() {
				ReloadDAO<?> reload = dao.get();
				if (reload == null) {
					return;
				}
				// The reload runs while holding this DAO's own monitor, so it cannot
				// interleave with other code synchronized on the same instance.
				synchronized (reload) {
					reload.notice(1, new byte[]{});
				}
			}
		};
	}
	
	@Override
	protected void finalize() throws Throwable {
		// Cancelling the timer stops further reload notices for this instance.
		if(this.timer!=null){
			this.timer.cancel();
			this.timer = null;
		}
		super.finalize();
	}
}
