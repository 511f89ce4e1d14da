package org.jaltetor.demo.ui.broker

class UnbondFromCoordinatorAction(private val parent: UnbondFromCoordinatorCoroutine): (() -> Unit) {
    /**
     * The device controller is told first, then the view model is asked to unbond this node from
     * the coordinator.
     */
    private fun confirmUnbondFromCoordinator() {
        parent.nodesRecyclerListener.activity.deviceController.logBrokerNodeUnbondCoordinator()
        parent.nodesRecyclerListener.activity.viewModel.unbondNodeFromCoordinator(parent.nodeAddress)
    }

    override fun invoke() {
        confirmUnbondFromCoordinator()
    }
}
