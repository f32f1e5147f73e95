package com.dravizo.misplacedphone;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
