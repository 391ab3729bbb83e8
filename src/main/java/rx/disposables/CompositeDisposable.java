/*
 * Gathers Disposables in a lazily created OpenHashSet guarded by the object's monitor, so they can
 * be disposed together. The volatile disposed flag is checked without the lock as a fast path,
 * then again inside it. Once set it stays set, and anything added afterwards is disposed at once.
 * dispose and clear both detach the set under the lock and dispose its members outside it; clear
 * leaves the container usable.
 */
package rx.disposables;

import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.internal.disposables.DisposableContainer;
import io.reactivex.internal.functions.ObjectHelper;
import io.reactivex.exceptions.CompositeException;
import io.reactivex.internal.util.ExceptionHelper;
import io.reactivex.internal.util.OpenHashSet;

import java.util.ArrayList;
import java.util.List;

public final class CompositeDisposable implements Disposable, DisposableContainer {
    /**
     * Null until the first add; dispose and clear reset it to null.
     */
    OpenHashSet<Disposable> resources;

    volatile boolean disposed;

    @Override
    public boolean add(Disposable item) {
        ObjectHelper.requireNonNull(item, "d is null");
        if (!disposed) {
            synchronized (this) {
                if (!disposed) {
                    OpenHashSet<Disposable> set = resources;
                    if (set == null) {
                        set = new OpenHashSet<Disposable>();
                        resources = set;
                    }
                    set.add(item);
                    return true;
                }
            }
        }
        // Reached only when already disposed: the item is disposed rather than kept, and false
        // reports that nothing was stored.
        item.dispose();
        return false;
    }

    @Override
    public void dispose() {
        if (disposed) {
            return;
        }
        OpenHashSet<Disposable> set;

        // The set is detached under the lock but disposed after it, so member dispose calls never
        // run while the monitor is held.
        synchronized (this) {
            if (disposed) {
                return;
            }
            disposed = true;
            set = resources;
            resources = null;
        }

        disposeResources(set);
    }

    @Override
    public boolean isDisposed() {
        return disposed;
    }

    /**
     * Returns the current number of disposable in this container.
     * @return the number of disposables
     */
    public int size() {
        if (disposed) {
            return 0;
        }
        synchronized (this) {
            if (disposed) {
                return 0;
            }
            OpenHashSet<Disposable> set = resources;
            return set != null ? set.size() : 0;
        }
    }

    void disposeResources(OpenHashSet<Disposable> set) {
        if (set == null) {
            return;
        }
        List<Throwable> errors = null;
        Object[] array = set.keys();
        for (Object o : array) {
            // instanceof is false for null, so empty slots in the key array are skipped.
            if (o instanceof Disposable) {
                try {
                    ((Disposable)o).dispose();
                } catch (Throwable ex) {
                    // A fatal error is rethrown at once; otherwise the loop continues, so every
                    // member still gets disposed. Afterwards a single error is rethrown on its own
                    // and several as a CompositeException.
                    Exceptions.throwIfFatal(ex);
                    if (errors == null) {
                        errors = new ArrayList<Throwable>();
                    }
                    errors.add(ex);
                }
            }
        }
        if (errors != null) {
            if (errors.size() == 1) {
                // wrapOrThrow throws an Error directly, returns a runtime exception unchanged and
                // wraps a checked one.
                throw ExceptionHelper.wrapOrThrow(errors.get(0));
            }
            throw new CompositeException(errors);
        }
    }

    /**
     * Like dispose, but disposed stays false, so new items are accepted afterwards.
     */
    public void clear() {
        if (disposed) {
            return;
        }
        OpenHashSet<Disposable> set;
        synchronized (this) {
            if (disposed) {
                return;
            }
            set = resources;
            resources = null;
        }

        disposeResources(set);
    }

    /**
     * If the container is already disposed, every given item is disposed instead and false is
     * returned.
     */
    public boolean addAll(Disposable... ds) {
        ObjectHelper.requireNonNull(ds, "ds is null");
        if (!disposed) {
            synchronized (this) {
                if (!disposed) {
                    OpenHashSet<Disposable> set = resources;
                    if (set == null) {
                        set = new OpenHashSet<>(ds.length + 1);
                        resources = set;
                    }
                    for (Disposable d : ds) {
                        ObjectHelper.requireNonNull(d, "d is null");
                        set.add(d);
                    }
                    return true;
                }
            }
        }
        for (Disposable d : ds) {
            d.dispose();
        }
        return false;
    }

    @Override
    public boolean remove(Disposable d) {
        // d is disposed only if it was actually found and removed here.
        if (delete(d)) {
            d.dispose();
            return true;
        }
        return false;
    }

    @Override
    public boolean delete(Disposable d) {
        ObjectHelper.requireNonNull(d, "Disposable item is null");
        if (disposed) {
            return false;
        }
        synchronized (this) {
            if (disposed) {
                return false;
            }

            OpenHashSet<Disposable> set = resources;
            if (set != null && set.remove(d)) {
                return true;
            }
        }
        return false;
    }
}
