package com.evdedex.internal;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for Google Mobile Vision's MultiProcessor (the vision library is not served): keeps
 * one tracker per detected item id, made by the factory. receiveDetections is handed the items of
 * one frame by id; items seen before are updated, new ones get a tracker, and trackers of items
 * absent from the frame are told they are missing.
 */
public class MultiProcessor<T> {

    public interface Factory<T> {
        BarcodeTrackerBase create();
    }

    private final Factory<T> factory;
    private final Map<Integer, BarcodeTrackerBase> trackers = new HashMap<Integer, BarcodeTrackerBase>();

    public MultiProcessor(Factory<T> factory) {
        this.factory = factory;
    }

    public void receiveDetections(Map<Integer, T> detections) {
        for (Map.Entry<Integer, T> detection : detections.entrySet()) {
            BarcodeTrackerBase tracker = trackers.get(detection.getKey());
            if (tracker == null) {
                tracker = factory.create();
                trackers.put(detection.getKey(), tracker);
                tracker.onNewItem(detection.getKey(), detection.getValue());
            }
            tracker.onUpdate(detection.getValue());
        }
        Set<Integer> absent = new HashSet<Integer>(trackers.keySet());
        absent.removeAll(detections.keySet());
        for (Integer id : absent) {
            trackers.get(id).onMissing();
        }
    }

    public void release() {
        Iterator<BarcodeTrackerBase> iterator = trackers.values().iterator();
        while (iterator.hasNext()) {
            iterator.next().onDone();
            iterator.remove();
        }
    }
}
