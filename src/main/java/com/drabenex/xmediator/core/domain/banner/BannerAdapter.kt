package com.drabenex.xmediator.core.domain.banner

import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable

/**
 * A network banner: loads, then offers its view.
 */
interface BannerAdapter : Loadable, Embeddable
