package com.inmobi.cmp.core.model.portalconfig

/** The publisher's own labels for the core screens; none is read yet. */
class CoreUiLabels
