package com.taldeza.config;

/** Base of the app's own CONF. */
public class CONF {
}
