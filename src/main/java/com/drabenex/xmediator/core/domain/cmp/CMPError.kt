package com.drabenex.xmediator.core.domain.cmp

/**
 * Why a consent-management platform call failed; no implementation in the tree makes one.
 */
class CMPError
