package com.velnovio.data_module.enitiy

import java.io.Serializable

/**
 * Common base of the entities; Serializable so they can travel in Intents and Bundles.
 */
open class BaseEntity : Serializable
