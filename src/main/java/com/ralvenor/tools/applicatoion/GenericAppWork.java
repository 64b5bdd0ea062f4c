/*
 * Dispatches a command by its first argument to start, stop, restart, test or gc hooks. An empty
 * array or an unknown command returns false, and an unknown one is also logged as an error.
 * Subclasses supply start, stop and restart, while test and gc default to returning true.
 */
package com.ralvenor.tools.applicatoion;

import com.ralvenor.tools.log.LogFactory;
import com.ralvenor.util.SystemUtil;

public abstract class GenericAppWork implements AppWork {
    protected abstract boolean doStart();

    protected abstract boolean doStop();

    protected abstract boolean doRestart(String[] args);

    protected boolean doTest() {
        LogFactory.getLog().debug("receive health check......................");
        return true;
    }

    protected boolean doGc() {
        SystemUtil.gc();
        return true;
    }

    @Override
    public boolean execute(String[] args) {
        // An empty array returns false before args[0] is read; a null array would throw a
        // NullPointerException here.
        if (args.length == 0) {
            return false;
        }
        if ("start".equals(args[0])) {
            return doStart();
        } else if ("stop".equals(args[0])) {
            return doStop();
        } else if ("restart".equals(args[0])) {
            // restart needs at least one argument after the command, and doRestart receives the
            // whole array including it, e.g. ["restart","svc"].
            if (args.length >= 2 && doRestart(args)) {
                return true;
            } else {
                return false;
            }
        } else if ("test".equals(args[0])) {
            return doTest();
        } else if ("gc".equals(args[0])) {
            return doGc();
        } else {
            LogFactory.getLog().error(this, "command undefined!");
            return false;
        }
    }

    @Override
    public void displayHint() {
        // The hint is logged at info level rather than printed, and lists only start, stop and
        // restart.
        StringBuffer buf = new StringBuffer();
        buf.append("--------------- command --------------\r\n");
        buf.append("start:               start application\r\n");
        buf.append("stop:                stop application\r\n");
        buf.append("restart service:     restart service\r\n");
        buf.append("---------------------------------------");
        LogFactory.getLog().info(buf.toString());
    }

}
