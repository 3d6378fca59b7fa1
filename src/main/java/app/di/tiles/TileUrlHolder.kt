/*
 * Wraps a TileUrlFactory instance, exposing it through a read-only property.
 */
package app.di.tiles

import app.coverage.TileUrlFactory

class TileUrlHolder(
    val tileUrlFactory: TileUrlFactory
)
