package com.garnevo.skewer.account;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
}
