package com.ixrenix.apaas.servicese.storageservice.minio

import com.ixrenix.apaas.servicese.storageservice.OSSService
import com.ixrenix.apaas.servicese.storageservice.aws.AWSService

/** MinIO speaks S3: the S3 service, whose client goes to the tenant's endpoint in path style. */
internal class MinioAWSService : OSSService by AWSService()
