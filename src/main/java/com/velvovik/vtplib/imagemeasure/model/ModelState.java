/*
 * Keeps a linear undo and redo list of at most ten point snapshots with a cursor at the current
 * one. Pushing after an undo drops everything above the cursor, and a full list drops its oldest
 * entry first. undo and redo move the cursor one step and return the snapshot there, or null at
 * either end.
 */
package com.velvovik.vtplib.imagemeasure.model;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class ModelState {
    /**
     * -1 only while empty; each push leaves it on the last entry.
     */
    private int currentIndex = -1;
    public List<ShapeSnapshot> snapshots = new ArrayList<>();

    public final void pushSnapshot(ShapeSnapshot snapshot) {
        Log.d("Acme: ModelState", "SAVE: " + this.currentIndex + "/" + this.snapshots.size());
        // Example: ten entries with the cursor at 6; entries 7 to 9 are cleared and the new
        // snapshot becomes index 7.
        if (this.currentIndex >= 0 && this.currentIndex < this.snapshots.size() - 1) {
            int start = this.currentIndex+1;
            if (!this.snapshots.isEmpty() && start >= 0 && start < this.snapshots.size()) {
                this.snapshots.subList(start, this.snapshots.size()).clear();
            }
        }
        if (this.snapshots.size() == 10) {
            this.snapshots.remove(0);
        }

        this.snapshots.add(snapshot);
        this.currentIndex = this.snapshots.size() - 1;
    }

    private ShapeSnapshot snapshotAt(int index) {
        return !this.snapshots.isEmpty() && index >= 0 && index < this.snapshots.size() ? this.snapshots.get(index) : null;
    }

    public final ShapeSnapshot getCurrent() {
        return !this.snapshots.isEmpty() && this.currentIndex >= 0 && this.currentIndex < this.snapshots.size() ? this.snapshots.get(this.currentIndex) : null;
    }

    public final ShapeSnapshot undo() {
        Log.d("Acme: ModelState", "UNDO: " + this.currentIndex + "/" + this.snapshots.size());
        return this.canUndo() ? this.snapshotAt(--this.currentIndex) : null;
    }

    public final ShapeSnapshot redo() {
        Log.d("Acme: ModelState", "REDO: " + this.currentIndex + "/" + this.snapshots.size());
        return this.canRedo() ? this.snapshotAt(++this.currentIndex) : null;
    }

    public final boolean canUndo() {
        // The cursor never goes below 0, so the first snapshot is never undone past.
        return !this.snapshots.isEmpty() && this.currentIndex > 0;
    }

    public final boolean canRedo() {
        return !this.snapshots.isEmpty() && this.currentIndex < this.snapshots.size() - 1;
    }
}
