package com.prirara.funracecaractivitygames.models

import java.io.Serializable

/**
 * The module manifest's carousel settings; the app reads none of them.
 */
class Carousel : Serializable
