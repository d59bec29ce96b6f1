package com.talrero.app.network

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import com.talrero.app.data.api.TalreRoApiService
import com.talrero.app.data.model.HealthResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * Follows the device's connectivity and the server's health answer.
 */
class NetworkMonitor(context: Context, private val apiService: TalreRoApiService) {
    private val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    private val _status = MutableStateFlow(if (isNetworkConnected()) NetworkStatus.SERVER_UNREACHABLE else NetworkStatus.OFFLINE)
    val status: StateFlow<NetworkStatus> = _status

    private val _lastHealthCheck = MutableStateFlow<HealthResponse?>(null)
    val lastHealthCheck: StateFlow<HealthResponse?> = _lastHealthCheck

    // The system calls onAvailable at once when a network is up, which starts the first check.
    init {
        connectivityManager.registerDefaultNetworkCallback(object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) = checkServerReachability()
            override fun onLost(network: Network) {
                _status.value = NetworkStatus.OFFLINE
            }
        })
    }

    @Suppress("DEPRECATION")
    fun isNetworkConnected(): Boolean = connectivityManager.activeNetworkInfo?.isConnected == true

    /** Asks the server for its health and sets the status from the answer; true when it is ONLINE. */
    suspend fun checkHealth(): Boolean {
        if (!isNetworkConnected()) {
            _status.value = NetworkStatus.OFFLINE
            return false
        }
        val health = try {
            apiService.getHealth()
        } catch (e: Exception) {
            null
        }
        _lastHealthCheck.value = health
        _status.value = if (health?.ok == true) NetworkStatus.ONLINE else NetworkStatus.SERVER_UNREACHABLE
        return health?.ok == true
    }

    fun checkServerReachability() {
        scope.launch { checkHealth() }
    }
}
