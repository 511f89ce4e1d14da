package org.jaltetor.demo.ui.broker

class UnbondFromCoordinatorAction(private val parent: UnbondFromCoordinatorCoroutine): (() -> Unit) {
    /**
     * The analytics logger is told first, then the view model is asked to unbond this node from
     * the coordinator.
     */
    private fun confirmUnbondFromCoordinator() {
        parent.nodesRecyclerListener.activity.analyticsLogger.logBrokerNodeUnbondCoordinator()
        parent.nodesRecyclerListener.activity.viewModel.unbondNodeFromCoordinator(parent.nodeAddress)
    }

    override fun invoke() {
        confirmUnbondFromCoordinator()
    }
}
