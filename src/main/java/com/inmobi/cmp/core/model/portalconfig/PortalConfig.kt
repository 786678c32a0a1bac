package com.inmobi.cmp.core.model.portalconfig

/** The publisher's configuration as the config server gives it. */
class PortalConfig(
    var coreConfig: CoreConfig = CoreConfig(),
    var premiumProperties: PremiumProperties = PremiumProperties(),
    var nonIabVendorsInfo: NonIabVendorsInfo = NonIabVendorsInfo(),
    var coreUiLabels: CoreUiLabels = CoreUiLabels(),
    var premiumUiLabels: PremiumUiLabels = PremiumUiLabels(),
)
