package com.meldavel.drarero.pay.config;

/**
 * Whether payment is offered; set from the host setting (true when the hosts come from the
 * host-config file or a chosen server type).
 */
public class PayConfig {
    public static boolean enabled = false;
}
