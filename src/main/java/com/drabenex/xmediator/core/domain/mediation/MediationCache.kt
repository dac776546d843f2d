package com.drabenex.xmediator.core.domain.mediation

/**
 * Shared by the initializer and the user properties; the networks themselves are cached per class
 * name in CachingMediationNetworkWrapperProvider.
 */
class MediationCache
