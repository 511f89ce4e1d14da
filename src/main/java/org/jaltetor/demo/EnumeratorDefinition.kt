/*
 * Koin factory constructing Enumerator with no dependencies from the container.
 */
package org.jaltetor.demo

import org.jaltetor.demo.connection.Enumerator
import org.koin.core.definition.Definition

val EnumeratorDefinition: Definition<Enumerator> = { Enumerator() }
