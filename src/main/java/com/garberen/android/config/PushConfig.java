package com.garberen.android.config;

/** The push settings that Application.setPushConfig takes. */
public class PushConfig {
}
