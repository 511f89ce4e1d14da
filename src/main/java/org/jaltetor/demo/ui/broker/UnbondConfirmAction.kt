package org.jaltetor.demo.ui.broker

class UnbondConfirmAction(private val parent: UnbondCoroutine) : (() -> Unit) {
    /**
     * The analytics logger is told first, then the view model is asked to unbond this address.
     */
    private fun confirmUnbond() {
        parent.nodesRecyclerListener.activity.analyticsLogger.logBrokerNodeUnbond()
        parent.nodesRecyclerListener.activity.viewModel.unbondNode(parent.nodeAddress)
    }

    override fun invoke() {
        confirmUnbond()
    }
}
