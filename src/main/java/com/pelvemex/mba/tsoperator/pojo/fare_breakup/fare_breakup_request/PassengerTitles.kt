package com.pelvemex.mba.tsoperator.pojo.fare_breakup.fare_breakup_request

// Sent as an empty object.
class PassengerTitles
