/*
 * Subscribes to one package when invoked: it marks that package busy, sends the subscribe request
 * in a coroutine, and on success refreshes the current subscription and reloads, then clears the
 * busy marker.
 */
package com.tellevo.apk.ui.misc

import androidx.compose.runtime.MutableState
import com.tellevo.apk.core.ServiceLocator
import com.tellevo.apk.core.network.MyPackage
import com.tellevo.apk.core.network.PackageDto
import com.tellevo.apk.core.network.SubscribeRequest
import com.tellevo.apk.ui.components.ContentState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class PackageSubscribeAction(
    private val dto: PackageDto,
    private val mine: MutableState<MyPackage?>,
    private val scope: CoroutineScope,
    private val content: MutableState<ContentState>,
    private val list: MutableState<List<PackageDto>>,
    private val busyId: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        // Set before launching so the busy marker shows at once, before the request finishes.
        busyId.value = dto.id
        scope.launch {
            ServiceLocator.repos.run {
                ServiceLocator.network.api.subscribePackage(SubscribeRequest(dto.id))
            }
                .onSuccess {
                    // Refresh the current subscription, then reload the package list
                    ServiceLocator.repos.run { ServiceLocator.network.api.myPackage() }
                        .onSuccess { my ->
                            mine.value = my
                        }
                    // Runs even when the myPackage fetch fails, because it sits outside that inner
                    // success branch.
                    load(scope, content, list, mine)
                }
            // Also reached after a failed subscription, so the busy marker is cleared either way.
            busyId.value = null
        }
    }
}
