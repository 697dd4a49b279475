package com.ss.android.socialbase.downloader.q;

public class n {
    private Node freeList;
    private int count;
    private int maxFree = 10;
    private Node last;

    private static class Node {
        long value;
        long time;
        Node next;
        Node prev;
    }

    public boolean push(long j, long j2) {
        synchronized(this) {
            if(last != null) {
                if(j < last.time || j2 < last.value) return false;
                if(last.prev != null && j2 - last.prev.value < 1000) {
                    last.time = j;
                    last.value = j2;
                    return true;
                }
            }
            Node node = this.obtainNode();
            node.time = j;
            node.value = j2;
            if(last != null) {
                node.prev = last;
                last.next = node;
            }
            if(freeList == null) freeList = node;
            last = node;
            return true;
        }
    }

    public long speed(long j, long j2) {
        synchronized(this) {
            if(last == null) {
                return -1;
            }
            Node node = this.findNearest(j);
            if(node == null) {
                return -1;
            }
            long l = last.time - node.time;
            long l2 = j2 - node.value;
            if(l < 0 || l2 <= 0) {
                return -1;
            }
            return l / l2;
        }
    }

    private Node obtainNode() {
        Node node;
        if(count >= maxFree && freeList != null) {
            node = freeList;
            Node next = freeList.next;
            node.next = null;
            freeList = next;
            if(next != null) {
                next.prev = null;
            }
            return node;
        }
        ++count;
        return new Node();
    }

    // Walks back from the newest node and returns whichever of the two nodes around j is closer
    private Node findNearest(long j) {
        Node node = last;
        Node nodeOld = null;
        Node prev;
        for(; node != null && node.value > j; node = prev) {
            prev = node.prev;
            nodeOld = node;
        }
        if(node != null && nodeOld != null && node != nodeOld && j - node.value < nodeOld.value - j) {
            return node;
        }
        return nodeOld;
    }
}
