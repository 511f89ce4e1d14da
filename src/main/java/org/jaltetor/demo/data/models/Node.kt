/*
 * Groups a node's iqrf, info and enum data with a mutable status and item-visibility flag.
 */
package org.jaltetor.demo.data.models

data class Node(val iqrf: IqrfNode,
                val info: InfoNode,
                var enum: EnumNode,
                var status: NodeStatus = NodeStatus.UNKNOWN,
                var itemsVisible: Boolean = false)
