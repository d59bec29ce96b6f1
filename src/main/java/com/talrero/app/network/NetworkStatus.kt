package com.talrero.app.network

/**
 * ONLINE: the server answered its health check. SERVER_UNREACHABLE: the device has a network but
 * the server has not answered (yet). OFFLINE: the device has no network.
 */
enum class NetworkStatus { ONLINE, SERVER_UNREACHABLE, OFFLINE }
