package com.github.shadowsocks.database;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the VPN core's profile store: one active profile, kept in memory. */
public final class ProfileManager {
    private static final List<Profile> profiles = new ArrayList<>();

    private ProfileManager() {
    }

    public static synchronized void ensureNotEmpty() {
        if (profiles.isEmpty()) {
            profiles.add(new Profile());
        }
    }

    public static synchronized List<Profile> getActiveProfiles() {
        return profiles.isEmpty() ? null : new ArrayList<>(profiles);
    }

    public static synchronized void updateProfile(Profile profile) {
        if (!profiles.contains(profile)) {
            profiles.clear();
            profiles.add(profile);
        }
    }
}
