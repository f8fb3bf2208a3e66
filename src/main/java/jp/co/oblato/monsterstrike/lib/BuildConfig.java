package jp.co.oblato.monsterstrike.lib;

public final class BuildConfig {
}
