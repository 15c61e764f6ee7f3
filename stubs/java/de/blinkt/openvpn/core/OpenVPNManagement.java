/*
 * Stand-in for the VPN engine's control of a running connection (the engine is a device-level
 * host that can't be had here).
 */
package de.blinkt.openvpn.core;

public interface OpenVPNManagement {

    void stopVPN();
}
