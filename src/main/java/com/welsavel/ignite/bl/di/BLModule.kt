package com.welsavel.ignite.bl.di

import com.welsavel.ignite.bl.IIgniteFacade
import com.welsavel.ignite.bl.IgniteFacade
import com.welsavel.ignite.bl.agent.BroadcastAgent
import com.welsavel.ignite.bl.agent.BroadcastAgentImpl
import com.welsavel.ignite.bl.agent.ReportAgent
import com.welsavel.ignite.bl.agent.ReportAgentImpl
import dagger.Binds
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

/**
 * One facade for the whole process: the service endpoints and ClientReceiver share it, and with
 * it the running installations.
 */
@Module
@InstallIn(SingletonComponent::class)
abstract class BLModule {

    @Binds
    @Singleton
    abstract fun bindIgniteFacade(implementation: IgniteFacade): IIgniteFacade

    @Binds
    @Singleton
    abstract fun bindBroadcastAgent(implementation: BroadcastAgentImpl): BroadcastAgent

    @Binds
    @Singleton
    abstract fun bindReportAgent(implementation: ReportAgentImpl): ReportAgent
}
