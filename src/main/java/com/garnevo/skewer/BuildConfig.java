package com.garnevo.skewer;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
}
