package com.melrizo.player.vo;

/** A provisioning configuration, named by id. */
public class ProvisioningCfg {
    /**
     * The configuration's id, the only field this type carries.
     */
    public String id;
}
