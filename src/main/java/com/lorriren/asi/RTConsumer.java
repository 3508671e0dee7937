/*
 * Decodes compressed event batches and routes them to per-agent processors. consume inflates the
 * payload and picks a decoder from the file extension. Linux batches are fed event by event to an
 * EventOrganizer, while whole Windows reports go to a WindowsPBReportHandler. A processor is
 * created on an agent's first batch and kept in one of the two maps, so later batches from that
 * agent reuse the same ordering state.
 */
package com.lorriren.asi;

import com.zenlerex.am.asi.reports.WindowsPBReportHandler;
import com.zenlerex.am.asi.reports.v25.WindowsASIEventProcessor;
import com.zenlerex.am.asi.reports.v25.pb2message;
import com.zenlerex.am.zwutils.Logging.DebugLog;
import com.lorriren.asi.rawdb.EventOrganizer;
import com.lorriren.asi.rawdb.OrderedEventCallback;
import com.lorriren.asi.rawdb.TPBDataType;
import com.lorriren.asi.rawdb.protobuf.Message;
import com.lorriren.asi.rtforwarder.message.MessageBetweenForwarderAndBpreporter.PBRequestObject;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.HashMap;
import java.util.zip.InflaterInputStream;

public class RTConsumer {
    /**
     * Keyed by agent ID. Each organizer is built with an OrderedEventCallback that carries the
     * agent, host and OS values from that agent's first batch.
     */
    HashMap<String, EventOrganizer> agentIDToEventOrganizer = new HashMap<String, EventOrganizer>();
    HashMap<String, WindowsPBReportHandler> agentIDToWindowsProcessor = new HashMap<String, WindowsPBReportHandler>();
    /**
     * Overwritten on every consume call with the type of the current batch.
     */
    private TPBDataType DBPBDataType = TPBDataType.UNKNOWN;

    /**
     * The BP reporter: connects to the server's forwarder on 127.0.0.1:8081 and consumes each
     * request it writes (a 4-byte big-endian length, then a PBRequestObject) on this one thread.
     * Run it from the server's working directory, so it reads the same RealTimeReporter.config.
     */
    public static void main(String[] args) throws IOException {
        RTConsumer consumer = new RTConsumer();
        try (DataInputStream in = new DataInputStream(new Socket("127.0.0.1", 8081).getInputStream())) {
            while (true) {
                // readFully blocks until the whole frame has arrived, so a message split across
                // TCP reads is still parsed whole. When the stream ends, readInt throws and main
                // exits with the IOException.
                byte[] frame = new byte[in.readInt()];
                in.readFully(frame);
                PBRequestObject p = PBRequestObject.parseFrom(frame);
                consumer.consume(p.getHostID(), p.getAgentID(), p.getData().toByteArray(), p.getSeq(), p.getOS(), p.getFileExtension());
            }
        }
    }
    
    public void consume(String hostID, String agentID, byte[] data, long seq, String OS, String fileExtension) {
        // A batch with an empty extension is skipped entirely, with no decoding and no log entry.
        if (fileExtension.length() > 0) {	// Check this is a compressed file
            InflaterInputStream zInput = new InflaterInputStream(new ByteArrayInputStream(data));
            // The extension, not the OS string, chooses the decoder.
            DBPBDataType = TPBDataType.MapTo(fileExtension);
            switch (DBPBDataType) {
            case LINUX_PB1:            
                Message.PBEventArray eventArray;
                try {
                    eventArray = Message.PBEventArray.parseFrom(zInput);
                    EventOrganizer eventOrganizer = agentIDToEventOrganizer.get(agentID);
                    if(eventOrganizer == null) {
                        OrderedEventCallback orderedEventCallback = new OrderedEventCallback(agentID, hostID, OS);
                        eventOrganizer = new EventOrganizer(orderedEventCallback);
                        agentIDToEventOrganizer.put(agentID, eventOrganizer);
                    }
                    // Events go to the organizer one at a time, in batch order.
                    for (int i=0;  i<eventArray.getEventCount(); i++) {
                        Message.PBEvent event = eventArray.getEvent(i);
                        eventOrganizer.take(event);
                    }
                } catch (IOException e) {
                    // An IOException is logged and that batch is dropped; the next call proceeds
                    // normally.
                    DebugLog.Log.logExcept(e);
                }
                break;
            case WINDOWS_PB2_v25:
                pb2message.PB2ASIEventArray v25EventArray;
                try {
                    v25EventArray = pb2message.PB2ASIEventArray.parseFrom(zInput);
                    // Both Windows formats share one map, so the first Windows batch from an agent
                    // fixes which processor class that agent gets.
                    WindowsPBReportHandler windowsASIReportHandler = agentIDToWindowsProcessor.get(agentID);
                    if(windowsASIReportHandler == null) {
                        OrderedEventCallback orderedEventCallback = new OrderedEventCallback(agentID, hostID, OS);
                        windowsASIReportHandler = new WindowsASIEventProcessor(orderedEventCallback);
                        agentIDToWindowsProcessor.put(agentID, windowsASIReportHandler);  
                    }
                    windowsASIReportHandler.process(v25EventArray);
                } catch (IOException e) {
                	DebugLog.Log.logExcept(e);
                }
                break;
            case WINDOWS_PB2_v28:
            	com.zenlerex.am.asi.reports.v28.pb2message.PB2ASIReportArray reportArray;
                try {
                    reportArray = com.zenlerex.am.asi.reports.v28.pb2message.PB2ASIReportArray.parseFrom(zInput);
                    WindowsPBReportHandler windowsASIReportHandler = agentIDToWindowsProcessor.get(agentID);
                    if(windowsASIReportHandler == null) {
                        OrderedEventCallback orderedEventCallback = new OrderedEventCallback(agentID, hostID, OS);
                        windowsASIReportHandler = new com.zenlerex.am.asi.reports.v28.WindowsASIEventProcessor(orderedEventCallback);
                        agentIDToWindowsProcessor.put(agentID, windowsASIReportHandler);  
                    }
                    windowsASIReportHandler.process(reportArray);
                } catch (IOException e) {
                	DebugLog.Log.logExcept(e);
                }
                break;
            default:
            	// Unrecognised types are reported together with the OS string, and the data is
            	// discarded.
            	System.err.println("OS name not recognized: " + OS);
            	break;
            } // switch
            // The inflater is closed after every branch, including the failing and unrecognised
            // ones.
            try {
                zInput.close();
            } catch (IOException e) {
                DebugLog.Log.logExcept(e);
            }
        } 
    }
}
