package com.google.firebase.m;

/** Marker for a consumer of heartbeats. */
public interface HeartBeatConsumer {}
