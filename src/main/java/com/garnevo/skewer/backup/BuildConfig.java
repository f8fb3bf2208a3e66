package com.garnevo.skewer.backup;

public final class BuildConfig {
}
