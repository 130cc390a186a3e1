/*
 * Wraps an Android SharedPreferences so that writes are visible to readers at once, while the disk
 * write happens later on one shared background thread. Each editor stages changes in its own map.
 * commitAsync copies them under the write lock into this instance's pending overlay, then queues a
 * CommitCallable that replays them onto the base preferences. Readers take the read lock and
 * resolve a key from pending first, treating DELETED as absent. The cleared flag hides everything
 * in the base, and only otherwise do reads fall back to it. Wrappers are shared per base
 * SharedPreferences object through a static cache.
 */
package com.pf.common.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.GuardedBy;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListenableFutureTask;
import com.pf.common.AppContext;
import com.pf.common.collect.Preconditions;
import com.pf.common.concurrent.NamedThreadFactory;
import com.pf.common.guava.FutureUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/***
 * An Guava-Futures based Android {@link Preferences}.
 */
public final class AsyncSharedPreferences implements Preferences
    {
    /**
     * Keyed by the SharedPreferences object, so every getInstance call that yields the same object
     * gets the same wrapper, and with it the same pending overlay and locks. Two wrappers over one
     * file would each keep a separate overlay.
     */
    private static final LoadingCache<SharedPreferences, AsyncSharedPreferences> cache =
            CacheBuilder.newBuilder().build(new CacheLoader<SharedPreferences, AsyncSharedPreferences>()
                {
                @Override
                public AsyncSharedPreferences load(@NonNull SharedPreferences preferences)
                    {
                    return new AsyncSharedPreferences(preferences);
                    }
                });

    /**
     * Fetches the platform preferences by name in private mode through the app-wide context. It
     * then returns the cached wrapper, building it on first use; getUnchecked wraps a loader
     * failure in an unchecked exception.
     */
    public static Preferences getInstance(String name)
        {
        SharedPreferences sharedPreferences = AppContext.getContext().getSharedPreferences(name, Context.MODE_PRIVATE);
        return cache.getUnchecked(sharedPreferences);
        }

    /**
     * One thread serves all instances, so commits from every wrapper and editor run one at a time,
     * in the order they were submitted.
     */
    private static final Executor executor =
            Executors.newSingleThreadExecutor(NamedThreadFactory.withName("AsyncSharedPreferences"));

    /**
     * Marks a removed key in pending and in the editor maps. It is compared by identity, so no
     * stored value can be taken for it. A null passed to putString or putStringSet is staged as
     * this marker too.
     */
    private static final Object DELETED = new Object();

    /**
     * The lock is fair, so a commitAsync waiting for the write lock is not held off indefinitely
     * by a stream of readers.
     */
    private final ReadWriteLock rwLock;

    private final Lock readLock;

    private final Lock writeLock;

    /**
     * Overlay of every change committed through this wrapper, whether or not it is on disk yet,
     * mapping each key to its new value or to DELETED. Entries stay here after the background
     * write, and reads keep answering from them.
     */
    @GuardedBy("readLock, writeLock")
    private final Map<String, Object> pending;

    /**
     * Set once any editor commits after clear(). From then on, reads ignore basePreferences
     * entirely and see only what is in pending.
     */
    @GuardedBy("readLock, writeLock")
    private boolean cleared;

    private final SharedPreferences basePreferences;

    private AsyncSharedPreferences(@NonNull SharedPreferences basePreferences)
        {
        this.rwLock = new ReentrantReadWriteLock(/* fair = */ true);
        this.readLock = rwLock.readLock();
        this.writeLock = rwLock.writeLock();
        this.pending = new HashMap<String, Object>();

        this.basePreferences = Preconditions.checkNotNull(basePreferences, "basePreferences can't be null");
        }

    /**
     * In cleared mode the result is pending with the DELETED entries removed. Otherwise it is a
     * copy of the base with pending laid over it. Example: base {a=1, b=2} and pending {b=DELETED,
     * c=3} give {a=1, c=3}.
     */
    @Override
    public final Map<String, ?> getAll()
        {
        readLock.lock();
        try
            {
            if (cleared)
                {
                Map<String, Object> result = new HashMap<String, Object>(pending);
                // removeAll on the values view drops every entry whose value equals DELETED, which
                // removes those keys from the copy.
                result.values().removeAll(Collections.singleton(DELETED));
                return result;
                }
            else
                {
                Map<String, Object> result = new HashMap<String, Object>(basePreferences.getAll());
                for (Entry<String, Object> change : pending.entrySet())
                    {
                    String key = change.getKey();
                    Object value = change.getValue();
                    if (value == DELETED)
                        {
                        result.remove(key);
                        }
                    else
                        {
                        result.put(key, value);
                        }
                    }
                return result;
                }
            }
        finally
            {
            readLock.unlock();
            }
        }

    @Override
    @Nullable
    public final String getString(final String key, @Nullable final String defValue)
        {
        readLock.lock();
        try
            {
            // The three cases are checked in order. First, cleared with the key not staged returns
            // the default. Next, a staged key returns its value, or the default if it is DELETED.
            // Last comes the base. The cast throws ClassCastException if the key was staged with
            // another type, e.g. putInt("k", 1) followed by getString("k", null).
            if (cleared && !pending.containsKey(key))
                {
                return defValue;
                }
            else if (pending.containsKey(key))
                {
                Object cachedValue = pending.get(key);
                return cachedValue == DELETED ? defValue : (String) cachedValue;
                }
            else
                {
                return basePreferences.getString(key, defValue);
                }
            }
        finally
            {
            readLock.unlock();
            }
        }

    @Override
    @Nullable
    public final Set<String> getStringSet(final String key, @Nullable final Set<String> defValue)
        {
        readLock.lock();
        try
            {
            if (cleared && !pending.containsKey(key))
                {
                return defValue;
                }
            else if (pending.containsKey(key))
                {
                Object cachedValue = pending.get(key);
                // The cast is unchecked, and a staged set is always an ImmutableSet of the Strings
                // given to stageStringSet.
                return cachedValue == DELETED ? defValue : (Set<String>) cachedValue;
                }
            else
                {
                return basePreferences.getStringSet(key, defValue);
                }
            }
        finally
            {
            readLock.unlock();
            }
        }

    @Override
    public final int getInt(final String key, final int defValue)
        {
        readLock.lock();
        try
            {
            if (cleared && !pending.containsKey(key))
                {
                return defValue;
                }
            else if (pending.containsKey(key))
                {
                Object cachedValue = pending.get(key);
                // Unboxes the staged value. A value staged as another boxed type throws
                // ClassCastException instead of returning defValue.
                return cachedValue == DELETED ? defValue : (Integer) cachedValue;
                }
            else
                {
                return basePreferences.getInt(key, defValue);
                }
            }
        finally
            {
            readLock.unlock();
            }
        }

    @Override
    public final long getLong(final String key, final long defValue)
        {
        readLock.lock();
        try
            {
            if (cleared && !pending.containsKey(key))
                {
                return defValue;
                }
            else if (pending.containsKey(key))
                {
                Object cachedValue = pending.get(key);
                return cachedValue == DELETED ? defValue : (Long) cachedValue;
                }
            else
                {
                return basePreferences.getLong(key, defValue);
                }
            }
        finally
            {
            readLock.unlock();
            }
        }

    @Override
    public final float getFloat(final String key, final float defValue)
        {
        readLock.lock();
        try
            {
            if (cleared && !pending.containsKey(key))
                {
                return defValue;
                }
            else if (pending.containsKey(key))
                {
                Object cachedValue = pending.get(key);
                return cachedValue == DELETED ? defValue : (Float) cachedValue;
                }
            else
                {
                return basePreferences.getFloat(key, defValue);
                }
            }
        finally
            {
            readLock.unlock();
            }
        }

    @Override
    public final boolean getBoolean(final String key, final boolean defValue)
        {
        readLock.lock();
        try
            {
            if (cleared && !pending.containsKey(key))
                {
                return defValue;
                }
            else if (pending.containsKey(key))
                {
                Object cachedValue = pending.get(key);
                return cachedValue == DELETED ? defValue : (Boolean) cachedValue;
                }
            else
                {
                return basePreferences.getBoolean(key, defValue);
                }
            }
        finally
            {
            readLock.unlock();
            }
        }

    @Override
    public final boolean contains(final String key)
        {
        readLock.lock();
        try
            {
            if (cleared)
                {
                // In cleared mode a key counts as present only if it was staged after the clear
                // and not as a removal.
                return pending.containsKey(key) && pending.get(key) != DELETED;
                }
            else if (pending.containsKey(key))
                {
                return pending.get(key) != DELETED;
                }
            else
                {
                return basePreferences.contains(key);
                }
            }
        finally
            {
            readLock.unlock();
            }
        }

    @Override
    public SharedPreferences.Editor edit()
        {
        // Each call returns a new editor with its own staging map; nothing it stages is visible to
        // readers until commit or apply.
        return newEditor();
        }

    public final PreferencesEditor newEditor()
        {
        return new AsyncEditor();
        }

    @Override
    public final void registerOnSharedPreferenceChangeListener(
            final SharedPreferences.OnSharedPreferenceChangeListener listener)
        {
        // Change listeners are not offered by this wrapper, so both registering and unregistering
        // throw.
        throw new UnsupportedOperationException();
        }

    @Override
    public final void unregisterOnSharedPreferenceChangeListener(
            final SharedPreferences.OnSharedPreferenceChangeListener listener)
        {
        throw new UnsupportedOperationException();
        }

    /**
     * Replays one editor's snapshot onto the base preferences on the executor thread. Its fields
     * are fixed at construction, and commitAsync passes an ImmutableMap as edits.
     */
    private static final class CommitCallable implements Callable<Boolean>
        {
        private final SharedPreferences prefs;
        private final boolean clear;
        private final Map<String, Object> edits;

        @Override
        public Boolean call() throws Exception
            {
            return commitOrFalse();
            }

        CommitCallable(final SharedPreferences prefs, final boolean clear, final Map<String, Object> edits)
            {
            this.prefs = prefs;
            this.clear = clear;
            this.edits = edits;
            }

        /**
         * Any Throwable is logged and turned into false, so the future completes normally and
         * commit() returns false instead of throwing. This includes the AssertionError from
         * applyEdit.
         */
        public Boolean commitOrFalse()
            {
            try
                {
                return commit2();
                }
            catch (Throwable e)
                {
                Log.error("AsyncSharedPreferences", "CommitCallable#call()", e);
                return Boolean.FALSE;
                }
            }

        private boolean commit2()
            {
            // The clear is issued before the puts, so only keys from this snapshot survive.
            // editor.commit() writes synchronously on this background thread and reports whether
            // the write succeeded.
            SharedPreferences.Editor editor = prefs.edit();
            if (clear)
                {
                editor.clear();
                }
            for (Entry<String, Object> entry : edits.entrySet())
                {
                applyEdit(editor, entry);
                }
            return editor.commit();
            }

        /**
         * Maps each staged value back to the typed Editor call by its runtime type, checking
         * DELETED first by identity. AsyncEditor only stages these six kinds, so the final branch
         * fires for any other value.
         */
        private static void applyEdit(final SharedPreferences.Editor editor, final Entry<String, ?> editorEntry)
            {
            String key = editorEntry.getKey();
            Object value = editorEntry.getValue();
            if (value == DELETED)
                {
                editor.remove(key);
                }
            else if (value instanceof String)
                {
                editor.putString(key, (String) value);
                }
            else if (value instanceof Set)
                {
                // Sets reach here only through stageStringSet, so their elements are Strings.
                @SuppressWarnings("unchecked")
                Set<String> stringSetValue = (Set<String>) value;
                editor.putStringSet(key, stringSetValue);
                }
            else if (value instanceof Integer)
                {
                editor.putInt(key, (Integer) value);
                }
            else if (value instanceof Long)
                {
                editor.putLong(key, (Long) value);
                }
            else if (value instanceof Float)
                {
                editor.putFloat(key, (Float) value);
                }
            else if (value instanceof Boolean)
                {
                editor.putBoolean(key, (Boolean) value);
                }
            else
                {
                throw new AssertionError();
                }
            }
        }

    /**
     * An inner class that shares the outer locks, pending map and cleared flag. editorLock guards
     * its own staging, so concurrent staging and committing on one editor do not interleave.
     */
    private final class AsyncEditor implements PreferencesEditor
        {
        private final Object editorLock;

        @GuardedBy("editorLock")
        private final Map<String, Object> edits;

        /**
         * Clear request local to this editor; commitAsync consumes it and resets it to false.
         */
        @GuardedBy("editorLock")
        private boolean cleared;

        private AsyncEditor()
            {
            this.editorLock = new Object();
            this.edits = new HashMap<String, Object>();
            }

        @Override
        public SharedPreferences.Editor clear()
            {
            return stageClear();
            }

        @Override
        public SharedPreferences.Editor putBoolean(String key, boolean value)
            {
            return stageBoolean(key, value);
            }

        @Override
        public SharedPreferences.Editor putFloat(String key, float value)
            {
            return stageFloat(key, value);
            }

        @Override
        public SharedPreferences.Editor putInt(String key, int value)
            {
            return stageInt(key, value);
            }

        @Override
        public SharedPreferences.Editor putLong(String key, long value)
            {
            return stageLong(key, value);
            }

        @Override
        public SharedPreferences.Editor putString(String key, @Nullable String value)
            {
            return stageString(key, value);
            }

        @Override
        public SharedPreferences.Editor putStringSet(String key, @Nullable Set<String> values)
            {
            return stageStringSet(key, values);
            }

        @Override
        public SharedPreferences.Editor remove(String key)
            {
            return stageRemove(key);
            }

        public PreferencesEditor stageString(String key, @Nullable String value)
            {
            synchronized (editorLock)
                {
                // A null value is staged as a removal, as the platform editor treats putString
                // with null.
                edits.put(key, value == null ? DELETED : value);
                return this;
                }
            }

        public PreferencesEditor stageStringSet(String key, @Nullable Set<String> value)
            {
            synchronized (editorLock)
                {
                // Copies the set, so later changes to the caller's set do not alter the staged or
                // pending value. ImmutableSet.copyOf throws NullPointerException on a null
                // element.
                edits.put(key, value == null ? DELETED : ImmutableSet.copyOf(value));
                return this;
                }
            }

        public PreferencesEditor stageInt(String key, int value)
            {
            synchronized (editorLock)
                {
                // The int autoboxes to Integer. The boxed type later decides which put applyEdit
                // calls and which getter cast succeeds.
                edits.put(key, value);
                return this;
                }

            }

        public PreferencesEditor stageLong(String key, long value)
            {
            synchronized (editorLock)
                {
                edits.put(key, value);
                return this;
                }
            }

        public PreferencesEditor stageFloat(String key, float value)
            {
            synchronized (editorLock)
                {
                edits.put(key, value);
                return this;
                }
            }

        public PreferencesEditor stageBoolean(String key, boolean value)
            {
            synchronized (editorLock)
                {
                edits.put(key, value);
                return this;
                }
            }

        public PreferencesEditor stageRemove(String key)
            {
            synchronized (editorLock)
                {
                edits.put(key, DELETED);
                return this;
                }
            }

        /**
         * Only sets a flag. At commit, the clear runs first and all staged edits from this editor
         * are applied after it, whether they were staged before or after clear().
         */
        public PreferencesEditor stageClear()
            {
            synchronized (editorLock)
                {
                this.cleared = true;
                return this;
                }
            }

        @Override
        @WorkerThread
        public boolean commit()
            {
            // Blocks until the background write finishes and returns its result, so it is marked
            // for a worker thread. Because there is a single executor, it also waits for every
            // earlier queued commit.
            return FutureUtils.getUnchecked(commitAsync());
            }

        @Override
        public void apply()
            {
            // The changes are visible to readers when apply returns. The future is discarded, so a
            // failed write shows only in the log.
            commitAsync();
            }

        private ListenableFuture<Boolean> commitAsync()
            {
            final boolean clear;
            final Map<String, Object> changes;
            final ListenableFutureTask<Boolean> futureTask;
            // Holding the write lock excludes readers, so no reader sees the clear without the
            // puts that follow it.
            writeLock.lock();
            try
                {
                // The lock order is the write lock, then editorLock. Staging methods take only
                // editorLock, so the two orders never cross.
                synchronized (editorLock)
                    {
                    clear = this.cleared;
                    if (this.cleared)
                        {
                        // Discards the overlay staged by any editor, and sets the outer flag so
                        // reads stop consulting the base, matching the clear queued for disk
                        // below.
                        pending.clear();
                        AsyncSharedPreferences.this.cleared = true;
                        this.cleared = false;
                        }
                    // The immutable snapshot is shared by pending and the callable. The editor's
                    // own map is then emptied, so the same editor can stage a new batch.
                    changes = ImmutableMap.copyOf(this.edits);
                    pending.putAll(changes);
                    edits.clear();
                    }

                Callable<Boolean> commitCallable = new CommitCallable(basePreferences, clear, changes);

                // Puts the CommitCallable in a ListenableFutureTask and submits it to the
                // single-threaded Executor (to provide ordering of commit operations) and returns
                // it as a Future. It is queued under the write lock, so disk writes run in the
                // order that pending was updated.
                futureTask = ListenableFutureTask.create(commitCallable);
                // Queued while the write lock is still held, so tasks enter the executor in the
                // same order their changes entered pending.
                executor.execute(futureTask);
                }
            finally
                {
                writeLock.unlock();
                }
            return futureTask;
            }
        }
    }
