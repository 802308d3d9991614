// Stand-in for the Branch SDK's BranchError: a failed session start (the stand-in never fails).
package io.branch.referral

class BranchError
