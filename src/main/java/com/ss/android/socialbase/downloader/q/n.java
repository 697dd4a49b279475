/*
 * Keeps a short history of cumulative byte counts with their timestamps and estimates transfer
 * speed from it. push appends samples to a doubly linked list that holds at most maxCount nodes,
 * reusing the oldest node once that cap is reached. A sample that arrives less than 1000 ms after
 * the second-newest one overwrites the newest instead of adding a node. speed uses findNearest to
 * pick the sample closest to a start time, then divides the bytes gained since that sample by the
 * elapsed time. Both public methods lock on the instance, so threads share one consistent list.
 */
package com.ss.android.socialbase.downloader.q;

public class n {
    private Node first;
    private int count;
    private int maxCount = 10;
    private Node last;

    private static class Node {
        long time;
        long bytes;
        Node next;
        Node prev;
    }

    public boolean push(long bytes, long time) {
        synchronized(this) {
            if(last != null) {
                // Samples must not decrease in bytes or time; a smaller or earlier reading is
                // refused with false and the list is left unchanged.
                if(bytes < last.bytes || time < last.time) return false;
                // For example, with samples at 0 and 500 ms, a push at 900 ms overwrites the 500
                // ms node because 900 - 0 < 1000, while a push at 1200 ms adds a new node.
                if(last.prev != null && time - last.prev.time < 1000) {
                    last.bytes = bytes;
                    last.time = time;
                    return true;
                }
            }
            Node node = this.obtainNode();
            node.bytes = bytes;
            node.time = time;
            if(last != null) {
                node.prev = last;
                last.next = node;
            }
            if(first == null) first = node;
            last = node;
            return true;
        }
    }

    public long speed(long since, long now) {
        synchronized(this) {
            if(last == null) {
                return -1;
            }
            Node node = this.findNearest(since);
            if(node == null) {
                return -1;
            }
            long bytes = last.bytes - node.bytes;
            long millis = now - node.time;
            if(bytes < 0 || millis <= 0) {
                return -1;
            }
            // The result is whole bytes per millisecond, so any fraction is dropped: 6000 bytes
            // gained over 2000 ms gives 3.
            return bytes / millis;
        }
    }

    private Node obtainNode() {
        Node node;
        // Once count reaches maxCount, the head node is unlinked and reused, so count stays at 10.
        // Below the cap, a fresh node is allocated and counted.
        if(count >= maxCount && first != null) {
            node = first;
            Node next = first.next;
            node.next = null;
            first = next;
            if(next != null) {
                next.prev = null;
            }
            return node;
        }
        ++count;
        return new Node();
    }

    // Walks back from the newest node and returns whichever of the two nodes around time is closer
    private Node findNearest(long time) {
        Node node = last;
        Node later = null;
        Node prev;
        for(; node != null && node.time > time; node = prev) {
            prev = node.prev;
            later = node;
        }
        // The loop leaves node at the newest sample at or before time, and later at the sample
        // just after it. With samples at 1000 and 2000 and time 1400, 400 < 600 picks 1000, and
        // ties go to later. If every sample is after time, the oldest is returned. If the newest
        // sample is at or before time, later is null, so null is returned and speed reports -1.
        if(node != null && later != null && node != later && time - node.time < later.time - time) {
            return node;
        }
        return later;
    }
}
