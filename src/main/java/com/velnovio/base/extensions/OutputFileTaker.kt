/*
 * A private Serializable holder for one mutable, nullable File.
 */
package com.velnovio.base.extensions

import java.io.File
import java.io.Serializable

private class OutputFileTaker(var file: File? = null) : Serializable
