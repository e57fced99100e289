package com.ti.ccstudio.core.target.config;

/**
 * This enumeration represents the possible types on the left side of the configuration tree.
 * 
 * They are provided by the ConfigElement.getType() method.
 * 
 */
public enum ConfigElementType {

    /** The System ConfigElement corresponds to the entire configuration. */
    SYSTEM,

    /** Connection Elements represent instances of drivers. */
    CONNECTION,

    /** The Board ConfigElement is the only child of a Connection. */
    BOARD,

    /**
     * Device elements are either the children of connections, or the children of boards. The same
     * Device can be either the peer of others, or the child a connection. These represent the
     * former.
     */
    DEVICE,

    /**
     * Router elements are the children of devices. The same Device can be either the peer of
     * others, or the child a connection.
     */
    ROUTER,

    /**
     * Each ancestor Router or Device has one SubPath child it uses to connect to its ultimate
     * CPU(s).
     */
    SUBPATH,

    /** This corresponds to CPUs that are being configured in CCS. */
    CPU,

    /**
     * This corresponds to CPUs that are NOT being configured in CCS (for debugging purposes), but are
     * used to reach configured CPU(s) or to secondary debug CPU(s).
     */
    NON_DEBUG_CPU,

    /**
     * This corresponds to TI CPUs that are NOT being configured in CCS (for debugging purposes), but are
     * used to reach secondary debug CPU(s).
     */
    BYPASSED_CPU,
    
    /**
     * This corresponds to routers that are NOT being configured in CCS (for debugging purposes), but are
     * used to reach secondary debug CPU(s).
     */
    BYPASSED_ROUTER,
    
    /**
     * Declaration order fixes ordinal() and the order of values(). Inserting a constant anywhere
     * but after this one shifts the ordinals of the constants that follow, so any stored ordinal
     * would change its meaning.
     */
    NO_DRIVER
};
