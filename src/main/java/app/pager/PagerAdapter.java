/*
 * Defines the contract a pager uses to create, show, destroy and persist page items, and leaves
 * everything except the page title to subclasses. A change notification reaches the single
 * directly assigned observer first, then every observer registered on the shared observable.
 */
package app.pager;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

public abstract class PagerAdapter {
    public final DataSetObservable observable = new DataSetObservable();

    public DataSetObserver observer;

    public abstract void finishUpdate(ViewGroup container);

    public abstract int getCount();

    /**
     * Subclasses override this to give a page a title; the base class supplies none.
     */
    public CharSequence getPageTitle(int position) {
        return null;
    }

    public abstract Object instantiateItem(ViewGroup container, int position);

    public abstract boolean isViewFromObject(View view, Object object);

    public abstract void restoreState(Parcelable state, ClassLoader classLoader);

    public abstract Parcelable saveState();

    public abstract void setPrimaryItem(ViewGroup container, int position, Object object);

    public abstract void startUpdate(ViewGroup container);

    public abstract void destroyItem(ViewGroup container, int position, Object object);

    public void notifyDataSetChanged() {
        // The lone observer is read under the adapter's lock; registered observers are notified
        // afterwards, outside that lock.
        synchronized (this) {
            if (this.observer != null) {
                this.observer.onChanged();
            }
        }
        this.observable.notifyChanged();
    }
}
