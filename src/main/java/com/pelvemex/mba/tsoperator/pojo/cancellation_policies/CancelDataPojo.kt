package com.pelvemex.mba.tsoperator.pojo.cancellation_policies

// Reply of sendFCMToken; the app reads none of its fields.
class CancelDataPojo
