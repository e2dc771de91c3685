/*
 * Holds one loader's LoadState under this object's monitor. setState stores a value and wakes
 * every waiter, awaitState blocks until the wanted state or CANCELED appears, and canTransitionTo
 * answers a fixed table.
 */
package jp.co.sydatra.ebook.core.view.container;

/* package */class LoadStateHolder {

    final PageLoader loader;
    LoadState state;


    LoadStateHolder(PageLoader loader) {
        this.loader = loader;
        this.state = LoadState.UNLOADED;
    }


    // -------------------------------------------------------------------
    // public
    // -------------------------------------------------------------------
    public synchronized void awaitState(LoadState loadState) {
        // The loop re-checks after each wakeup. CANCELED ends the wait whatever state was wanted,
        // so a return does not prove the requested state was reached.
        while (state != loadState && state != LoadState.CANCELED) {
            try {
                this.wait();
            } catch (InterruptedException e) {
                // The interrupt flag is restored and the wait ends early, again without the
                // requested state.
                Thread.currentThread().interrupt();
                break;
            }
        }
    }

    public synchronized void setState(LoadState loadState) {
        state = loadState;
        this.notifyAll();
    }

    public synchronized boolean canTransitionTo(LoadState loadState) {
        boolean rc = true;
        // From UNLOADED the result is always false. From PREPARED it is true only for UNLOADED,
        // from FINISHED it is false only for FINISHED, and from CANCELED it is always true. For
        // example, PREPARED asked for FINISHED gives false.
        switch (state) {
            case UNLOADED:
                rc = false;
                break;
            case PREPARED:
                if (loadState != LoadState.UNLOADED) {
                    rc = false;
                }
                break;
            case FINISHED:
                if (loadState == LoadState.FINISHED) {
                    rc = false;
                }
                break;
            default:
                break;
        }
        return rc;
    }

}
