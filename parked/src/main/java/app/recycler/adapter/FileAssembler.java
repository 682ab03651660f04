/*
 * Holds one untyped delegate object and exposes many unrelated operations over it, each of which
 * casts delegate to the type it needs. The operations cover view bounds over a layout manager, a
 * table-driven block multiplication, nibble unpacking and hash chaining, frame probing over a
 * ByteReader, pointer-state tracking in a LongMap, length-prefixed output to a
 * ByteArrayOutputStream, chunk re-encryption through a FileVault, and credential results on a
 * continuation. The constructor or caller therefore decides which methods an instance can serve,
 * and any other method fails on its cast. init must fill the table before multiplyH reads it.
 */
package app.recycler.adapter;

import app.call.CallStageMapper;
import app.chat.OutgoingMessageStore;
import app.chat.SortComparator;
import app.renbero.file.FilePreparationStage;
import app.core.PositionMapper;
import app.credential.CredentialCallback;
import app.credential.PasskeyResponse;
import app.internal.BlockMath;
import app.renbero.internal.ChunkCipher;
import app.internal.Preconditions;
import app.renbero.internal.ResultUtils;
import app.link.TagDecoder;
import app.pairing.ViewHost;
import app.sorting.ChainedComparator;
import app.sync2.WebRtcGeneration;
import app.renbero.transfer.ChunkResult;
import app.transfer.ExistingChunkResult;
import app.renbero.transfer.FilePreparationProgress;
import app.renbero.transfer.FileVault;
import app.renbero.transfer.StoredChunkResult;
import app.renbero.trust.TrustStore;
import app.ui.pointer.PointerChange;
import app.ui.pointer.PointerSample;
import app.ui.pointer.PointerState;
import windowing.ByteArrays;
import windowing.ListUtils;
import coroutines.CancellableContinuation;
import filetransfer.FileId;
import filetransfer.FileOffer;
import functions.Function1;
import jvm.Intrinsics;
import keys.InitCallback;
import loading.LoadRegistry;
import pairing.PairingNegotiator;

import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.TotalCaptureResult;
import android.text.method.KeyListener;
import android.text.method.NumberKeyListener;
import android.view.View;
import android.view.ViewGroup;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Every method works only when delegate holds the type that method casts it to, so one instance
 * serves only the interfaces its constructor prepared it for.
 */
public class FileAssembler implements ViewBoundsCallback, inject.ValueProvider, components.ComponentFactory, animation.FloatAnimations, camera.ZoomControl, plugin.Plugin, flow.Flow, CredentialCallback, WebRtcGeneration {
	public Object delegate;

	public FileAssembler(Object obj) {
		this.delegate = obj;
	}

	@Override
	public Object get(){
		Context context = (Context) ((contexts.ContextHolder) this.delegate).context;
		List list = persistence.EventDatabase.migrations;
		// Builds an event database at version 4 over the Context taken from the ContextHolder held
		// in delegate; a new instance is returned on each call.
		return new persistence.EventDatabase(4, context, "com.google.android.datatransport.events");
	}
	public FileAssembler(units.ViewDensity density){
		this.delegate = new decay.DecaySpec(decay.DecayDefaults.DEFAULT, density);
	}
	@Override
	public animation.FloatSpec get(int index){
		return (animation.FloatSpec) this.delegate;
	}
	/**
	 * Builds one array of ArcSegment per interval between consecutive times, so times and values
	 * need equal lengths and modes needs at least times.length - 1 entries.
	 */
	public FileAssembler(int[] modes, float[] times, float[][] values){
		int length = times.length - 1;
		animation.ArcSegment[][] arcs = new animation.ArcSegment[length][];
		int arcMode = 1;
		int mode = 1;
		for(int index = 0; index < length; index++){
			int requested = modes[index];
			// A mode value outside 0 to 5 leaves mode as it was, so that interval reuses the
			// previous interval's mode.
			if(requested == 0){
				mode = 3;
			} else if(requested == 1){
				arcMode = 1;
				mode = arcMode;
			} else if(requested == 2){
				arcMode = 2;
				mode = arcMode;
			} else if(requested == 3){
				// alternates between modes 1 and 2
				arcMode = (arcMode == 1) ? 2 : 1;
				mode = arcMode;
			} else if(requested == 4){
				mode = 4;
			} else if(requested == 5){
				mode = 5;
			}

			float[] startValues = values[index];
			float[] endValues = values[index + 1];
			float startTime = times[index];
			float endTime = times[index + 1];
			int half = startValues.length / 2;
			// Values are read as (x, y) pairs, so 4 values give 2 segments built from indices
			// (0,1) and (2,3).
			int pairCount = (startValues.length % 2) + half;
			animation.ArcSegment[] segments = new animation.ArcSegment[pairCount];
			for(int pair = 0; pair < pairCount; pair++){
				int x = pair * 2;
				int y = x + 1;
				segments[pair] = new animation.ArcSegment(mode, startTime, endTime, startValues[x], startValues[y], endValues[x], endValues[y]);
			}
			arcs[index] = segments;
		}
		this.delegate = arcs;

	}

	/**
	 * The kind picks the backing object for later calls: 10 serves writeInt and writeBytes, 11
	 * serves buildTrackStates, 18 serves readFrame, and 29 serves removeKey.
	 */
	public FileAssembler(int kind) {
		switch (kind){
			case 9:
				this.delegate = new ConcurrentHashMap(16);
				break;
			case 10:
				this.delegate = new ByteArrayOutputStream();
				break;
			case 11:
				this.delegate = new collection.LongMap(null);
				break;
			case 18:
				this.delegate = new buffer.ByteReader(10);
				break;
			case 29:
				this.delegate = ConcurrentHashMap.newKeySet();
				break;
			default:
				this.delegate = new archive.ArchiveStore(4, (byte) 0);
				break;
		}
	}

	public FileAssembler() {

	}

	@Override
	public View getChildAt(int index){
		return ((Callback) this.delegate).getChildAt(index);
	}

	@Override
	public Object collect(flow.FlowCollector flowCollector, suspending.Continuation continuation) {
		CallStageMapper mappedCollector = new CallStageMapper(flowCollector, 0);
		((flow.ReadOnlyFlow) this.delegate).collect(mappedCollector, continuation);
		// The inner collect's own return value is dropped and the suspended marker is always
		// returned.
		return intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
	}

	@Override
	public int getParentStart() {
		return ((Callback) this.delegate).getPaddingLeft();
	}

	/**
	 * Multiplies the 512-bit block in place, using the 256-entry table that init filled for the
	 * fixed operand.
	 */
	@Override
	public void multiplyH(long[] block) {
		long[] subKey = new long[8];
		// Starts with the table entry for the top byte of block[7], then works down through the
		// remaining 63 bytes.
		BlockMath.copy(((long[][])this.delegate)[(int)(block[7] >>> 56) & 0xFF],subKey);
		for (int cycle = 62; cycle >= 0; --cycle) {
			long v0 = subKey[0];
			long v1 = subKey[1];
			long v2 = subKey[2];
			long v3 = subKey[3];
			long v4 = subKey[4];
			long v5 = subKey[5];
			long v6 = subKey[6];
			long v7 = subKey[7];
			// The eight words are shifted left by 8 bits as one 512-bit value, and the byte pushed
			// out of word 7 is folded back into word 0 by XOR at shifts 0, 2, 5 and 8.
			long carry = v7 >>> 56;
			subKey[0] = (v0 << 8) ^ carry ^ (carry << 2) ^ (carry << 5) ^ (carry << 8);
			subKey[1] = (v1 << 8) | (v0 >>> 56);
			subKey[2] = (v2 << 8) | (v1 >>> 56);
			subKey[3] = (v3 << 8) | (v2 >>> 56);
			subKey[4] = (v4 << 8) | (v3 >>> 56);
			subKey[5] = (v5 << 8) | (v4 >>> 56);
			subKey[6] = (v6 << 8) | (v5 >>> 56);
			subKey[7] = (v7 << 8) | (v6 >>> 56);

			// The byte used is byte (cycle & 7) of word cycle >>> 3, so cycle 62 takes byte 6 of
			// block[7] and cycle 0 takes the lowest byte of block[0].
			BlockMath.xor( ((long[][])this.delegate)[(int)(block[(cycle >>> 3)] >>>  ((cycle & 7) << 3)) & 0xFF], subKey, subKey);
		}
		BlockMath.copy(subKey,block);
	}

	@Override
	public void init(long[] block) {
		// allocate the table if there hasn't been one
		if (this.delegate == null)
		{
			this.delegate = new long[256][8];
		}
		else if ((((long[][])this.delegate)[1][0] ^ block[0]
			| ((long[][])this.delegate)[1][1] ^ block[1]
			| ((long[][])this.delegate)[1][2] ^ block[2]
			| ((long[][])this.delegate)[1][3] ^ block[3]
			| ((long[][])this.delegate)[1][4] ^ block[4]
			| ((long[][])this.delegate)[1][5] ^ block[5]
			| ((long[][])this.delegate)[1][6] ^ block[6]
			| ((long[][])this.delegate)[1][7] ^ block[7]) == 0)
		{
			// the table was already built for this block
			return;
		}
		BlockMath.copy(block,((long[][])this.delegate)[1]);
		for (int i = 2; i < 256; i+=2)
		{
			// T is the entry at half this index, V the entry being filled
			long[] T = ((long[][])this.delegate)[i >> 1];
			long[] V = ((long[][])this.delegate)[i];

			long v0 = T[0];
			long v1 = T[1];
			long v2 = T[2];
			long v3 = T[3];
			long v4 = T[4];
			long v5 = T[5];
			long v6 = T[6];
			long v7 = T[7];
			// Shifts the half-index entry left by one bit; v7 >> 63 is all ones exactly when the
			// top bit was set, so 293 is XORed in only then.
			V[0] = (v0 << 1) ^ ( ((v7 >> 63) & 293L) );
			V[1] = (v1 << 1) | (v0 >>> 63);
			V[2] = (v2 << 1) | (v1 >>> 63);
			V[3] = (v3 << 1) | (v2 >>> 63);
			V[4] = (v4 << 1) | (v3 >>> 63);
			V[5] = (v5 << 1) | (v4 >>> 63);
			V[6] = (v6 << 1) | (v5 >>> 63);
			V[7] = (v7 << 1) | (v6 >>> 63);

			// The odd entry i + 1 is the even entry XOR entry 1, e.g. entry 3 = entry 2 ^ entry 1.
			BlockMath.xor(V, ((long[][])this.delegate)[1], ((long[][])this.delegate)[i+1]);
		}
	}

	@Override
	public int getChildEnd(View view){
		ViewGroup.MarginLayoutParams layoutParams = (ItemLayoutParams) view.getLayoutParams();
		((Callback) this.delegate).getClass();
		// Outer right edge of the child: its right plus the decoration inset plus the right
		// margin.
		return view.getRight() + ((ItemLayoutParams) view.getLayoutParams()).decorInsets.right + layoutParams.rightMargin;
	}

	@Override
	public void onCaptureResult(TotalCaptureResult totalCaptureResult) {
	}

	@Override
	public void addRequestOption(common.RequestOptionsBuilder builder) {
	}

	@Override
	public void onError(Object obj){
		errors.CredentialError error = (errors.CredentialError) obj;
		Intrinsics.checkNotNullParameter(error, "e");
		CancellableContinuation cancellableContinuation = (CancellableContinuation) this.delegate;
		// A callback that arrives after the continuation has finished or been cancelled is ignored
		// rather than resuming twice.
		if (cancellableContinuation.isActive()) {
			cancellableContinuation.resumeWith(ResultUtils.createFailure(error));
		}
	}

	@Override
	public Object create(components.ComponentContainer container) {
		return this.delegate;
	}

	/**
	 * Unpacks count values of digitBits bits each, taken from the high end of each byte and masked
	 * to 4 bits.
	 */
	public void readNibbles(byte[] input, int inputOffset, int[] output, int outputOffset, int count) {
		int read = 0;
		int bitsLeft = 0;
		byte current = 0;
		while (read < count) {
			// A new byte is loaded only when bitsLeft is exactly zero; with digitBits 4, byte 0xA7
			// yields 10 and then 7.
			if (bitsLeft == 0) {
				current = input[inputOffset];
				bitsLeft += 8;
				inputOffset = inputOffset + 1;
			}
			bitsLeft -= ((hashing.HashEngine) this.delegate).digitBits;
			output[outputOffset] = (current >>> bitsLeft) & 0xf;
			read++;
			outputOffset = outputOffset + 1;
		}
	}
	@Override
	public float getMaxZoom(){
		Float maxZoom = (Float) ((compat.CharacteristicsCompat) this.delegate).get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM);
		if (maxZoom == null) {
			return 1.0f;
		}
		// A missing value and any value below 1 both report 1, e.g. 0.5 becomes 1.
		return maxZoom < ((float) 1) ? ((float) 1) : maxZoom;
	}
	/**
	 * Chains steps applications of the hash engine, each feeding the previous output back in,
	 * after writing the step index start + step into address data at 28.
	 */
	public byte[] decryptBlocks(byte[] input, int start, int steps, byte[] seed, HashAddress address){
		// Zero steps return a copy so the caller never receives the input array itself.
		if (steps == 0) {
			return bytes.ByteUtil.copyOf(input);
		}
		// Indices run from start to start + steps - 1, so start 12 with 4 steps reaches 16 and
		// returns null, while start 3 with 4 steps uses 3 to 6.
		if (start + steps > 15) {
			return null;
		}
		for (int step = 0; step < steps; step++) {
			bytes.ByteUtil.putInt(start + step, 28, (byte[]) address.data);
			input = ((hashing.HashEngine) this.delegate).apply(address, seed, input);
		}
		return input;
	}

	public void removeKey(String deliveryKey){
		Intrinsics.checkNotNullParameter(deliveryKey, "deliveryKey");
		((ConcurrentHashMap.KeySetView) this.delegate).remove(deliveryKey);
	}
	@Override
	public float getMinZoom(){
		return 1.0f;
	}

	@Override
	public void resetZoom(){
	}
	/**
	 * NumberKeyListener, an already wrapped listener and null are returned as they are; every
	 * other listener gets a new wrapper.
	 */
	public KeyListener wrapKeyListener(KeyListener keyListener){
		if (!(keyListener instanceof NumberKeyListener)) {
			((ViewHost) ((PairingNegotiator) this.delegate).delegate).getClass();
			if (keyListener instanceof keys.WrappedKeyListener){
				return keyListener;
			} else if (keyListener == null) {
				return null;
			} else if (keyListener instanceof NumberKeyListener) {
				return keyListener;
			} else {
				return new keys.WrappedKeyListener(keyListener);
			}
		}
		return keyListener;
	}

	/**
	 * Skips any leading tags of the marker kind, decoding only the first, then slides forward one
	 * byte at a time until a frame header is found, EOF is hit or maxSkipped is exceeded.
	 */
	public media.TagMetadata readFrame(extractor.PeekableInput input, predicate.FramePredicate framePredicate, int maxSkipped) {
		int attempt = 0;
		media.TagMetadata metadata = null;
		int peekedBytes = 0;
		while (true) {
			// attempt counts bytes slid past the last tag; the 10-byte window starts at attempt %
			// 10 in the reader array.
			int offset = attempt % 10;
			int end = offset + 10;
			buffer.ByteReader reader = (buffer.ByteReader) this.delegate;
			// When the offset wraps back to 0, the last 9 bytes move to the front so the window
			// stays contiguous without growing the array.
			if (offset == 0 && attempt != 0) {
				byte[] data = reader.data;
				System.arraycopy(data, 10, data, 0, 9);
			}

			int length;
			// The first probe reads a full 10 bytes, and later probes add only the one new byte at
			// the window end.
			if (attempt == 0){
				length = 10;
			} else {
				length = 1;
			}
			try {
				// peek can throw EOFException without declaring it
				if (false) {
					throw (EOFException) null;
				}
				input.peek(reader.data, end - length, length, false);
			} catch (EOFException unused) {
				// Every exit rewinds the peek and re-skips peekedBytes, leaving the input
				// positioned just after the tags that were consumed.
				input.peekPosition = 0;
				input.skipPeek(peekedBytes, false);
				return metadata;
			}
			reader.setPosition(offset);
			reader.setLimit(end);
			if (reader.remaining() < 3) {
				throw new IndexOutOfBoundsException("position=" + reader.position + ", limit=" + reader.limit);
			}
			int header = reader.readUnsignedInt24();
			int headerStart = reader.position -= 3;
			// 4801587 is the "ID3" tag marker
			if (header == 4801587) {
				reader.skip(6);
				int tagSize = reader.readTagSize();
				// The 10-byte header plus the size from the header gives the whole tag, e.g. size
				// 1000 gives 1010 bytes.
				int tagLength = tagSize + 10;
				if (metadata == null) {
					byte[] tagData = new byte[tagLength];
					System.arraycopy(reader.data, headerStart, tagData, 0, 10);
					input.peek(tagData, 10, tagSize, false);
					metadata = new TagDecoder(framePredicate).decode(tagLength, tagData);
				} else {
					input.skipPeek(tagSize, false);
				}
				peekedBytes += tagLength;
				// Resetting to 0 makes the next pass read a fresh 10-byte window directly after
				// this tag.
				attempt = 0;
			} else if (extractor.FrameHeaders.frameSize(reader.readInt()) != -1) {
				input.peekPosition = 0;
				input.skipPeek(peekedBytes, false);
				return metadata;
			} else {
				if (attempt == 0) {
					// Before the one-byte sliding phase the reader is reset to 20, the array size
					// the wraparound copy relies on.
					reader.reset(20);
				}
				if (attempt + 1 <= maxSkipped) {
					attempt++;
				} else {
					input.peekPosition = 0;
					input.skipPeek(peekedBytes, false);
					return metadata;
				}
			}
		}
	}

	/**
	 * The delegate LongMap holds the last down state per pointer id and persists across batches,
	 * so each sample's previous values come from the batch before.
	 */
	public common.PairResult buildTrackStates(pointerinput.PointerBatch batch, PositionMapper mapper) {
		ArrayList samples = (ArrayList) batch.changes;
		int size = samples.size();
		collection.LongMap changes = new collection.LongMap(size);
		int size2 = samples.size();
		for(int index = 0; index < size2; index = index + 1){
			PointerSample sample = (PointerSample) samples.get(index);
			long id = sample.id;
			collection.LongMap previousStates = (collection.LongMap) this.delegate;
			PointerState previous = (PointerState) previousStates.get(id);
			long previousUptime;
			boolean previousDown;
			long previousPosition;
			// A pointer seen for the first time reports its current uptime and position as
			// previous and is treated as not previously down.
			if (previous == null) {
				previousUptime = sample.uptime;
				previousPosition = sample.position;
				previousDown = false;
			} else {
				previousPosition = mapper.screenToLocal(previous.positionOnScreen);
				previousUptime = previous.uptime;
				previousDown = previous.down;
			}
			ArrayList history = sample.history;
			long scrollDelta = sample.scrollDelta;
			long originalPosition = sample.originalPosition;
			long sampleId = sample.id;
			long uptime = sample.uptime;
			long position = sample.position;
			boolean down = sample.down;
			float pressure = sample.pressure;
			int type = sample.type;
			changes.put(new PointerChange(sampleId, uptime, position, down, pressure, previousUptime, previousPosition, previousDown, type, history, scrollDelta, originalPosition), sampleId);
			long stateId = sample.id;
			boolean stateDown = sample.down;
			// Only pointers still down keep a stored state; a pointer going up is removed so a
			// later sample with the same id starts fresh.
			if (stateDown) {
				long stateUptime = sample.uptime;
				long positionOnScreen = sample.positionOnScreen;
				previousStates.put(new PointerState(stateUptime, positionOnScreen, stateDown), stateId);
			} else {
				previousStates.remove(stateId);
			}
		}
		common.PairResult result = new common.PairResult();
		result.first = changes;
		result.second = batch;
		return result;
	}
	public List snapshotValues() {
		TrustStore trustStore = ((OutgoingMessageStore) this.delegate).trustStore;
		// Loading, reading and sorting all happen while the trustStore monitor is held.
		synchronized (trustStore) {
			trustStore.ensureLoaded();
			Iterable iterable = (Iterable) ((Map) trustStore.entries).values();
			SortComparator comparator = new SortComparator(3);
			return ListUtils.sortedWith(iterable, new ChainedComparator(comparator, 13));
		}
	}
	/**
	 * Re-encrypts every chunk of the source file under a new key and file id, keeping size, chunk
	 * layout and nonce identical, and reports progress after each chunk.
	 */
	public void forwardEncryptedChunks(FileOffer fileOffer, byte[] sourceKey, FileOffer fileOffer2, byte[] destinationKey, Function1 onProgress) {
		Intrinsics.checkNotNullParameter(destinationKey, "destinationKey");
		Intrinsics.checkNotNullParameter(onProgress, "onProgress");
		if (sourceKey.length != 32 || destinationKey.length != 32) {
			throw new IllegalArgumentException("Failed requirement.");
		}

		FileId fileId = fileOffer.fileId;
		FileId fileId2 = fileOffer2.fileId;
		// A new file id is required, and the size, chunk size, chunk count and nonce must all
		// match.
		if (fileId.equals(fileId2)) {
			throw new IllegalArgumentException("forward must use a new file id");
		}

		long size = fileOffer.size;
		long size2 = fileOffer2.size;
		if (size != size2) {
			throw new IllegalArgumentException("Failed requirement.");
		}

		int chunkSize = fileOffer.chunkSize;
		int chunkSize2 = fileOffer2.chunkSize;
		if (chunkSize != chunkSize2) {
			throw new IllegalArgumentException("Failed requirement.");
		}

		int chunkCount = fileOffer.chunkCount;
		int chunkCount2 = fileOffer2.chunkCount;
		if (chunkCount != chunkCount2) {
			throw new IllegalArgumentException("Failed requirement.");
		}

		byte[] nonce = fileOffer.nonce;
		byte[] nonce2 = fileOffer2.nonce;
		if (!Arrays.equals(nonce, nonce2)) {
			throw new IllegalArgumentException("Failed requirement.");
		}

		for (int chunk = 0; chunk < chunkCount; chunk++) {
			FileVault fileVault = (FileVault) this.delegate;
			// A missing source chunk stops the forward at that index, leaving earlier chunks
			// stored under the new id.
			byte[] sourceChunk = fileVault.readEncryptedChunk(fileId, chunk);
			if (sourceChunk == null) {
				throw new IllegalArgumentException("missing encrypted source chunk");
			}

			byte[] plainChunk = ChunkCipher.decryptChunk(sourceKey, fileId, chunk, nonce, sourceChunk);
			try {
				byte[] destinationEncryptedChunk = ChunkCipher.encryptChunk(destinationKey, fileId2, chunk, nonce2, plainChunk);
				ChunkResult storeResult = fileVault.storeEncryptedChunk(destinationKey, fileId2, chunk, fileOffer2.chunkCount, nonce2, destinationEncryptedChunk);
				// Both a newly stored chunk and one that already exists count as success; any
				// other result fails.
				if (!(storeResult instanceof StoredChunkResult) && !storeResult.equals(ExistingChunkResult.INSTANCE)) {
					String valueOf = "cannot store forwarded encrypted chunk: " + storeResult;
					throw new IllegalArgumentException(valueOf.toString());
				}
			} finally {
				// Runs whether or not the re-encryption or the store throws, so decrypted and
				// source bytes are wiped on every path.
				ByteArrays.clear(plainChunk);
				ByteArrays.clear(sourceChunk);
			}

			// The 1L keeps the product in long arithmetic; with size 2500 and chunk size 1000 the
			// reports are 1000, 2000 and 2500.
			long minVal = Math.min(size2, (chunk + 1L) * chunkSize2);
			FilePreparationStage filePreparationStage = FilePreparationStage.ENCRYPTING;
			long totalSize = fileOffer2.size;
			onProgress.invoke(new FilePreparationProgress(minVal, totalSize, filePreparationStage));
		}
	}
	public void setEnabled(boolean enabled){
		keys.InitWatcher watcher = (keys.InitWatcher) ((ViewHost) ((PairingNegotiator) this.delegate).delegate).handler;
		// Only a change of state does anything; the watcher's registered callback is removed under
		// the registry's write lock either way.
		if (watcher.enabled != enabled) {
			if (watcher.initCallback != null) {
				LoadRegistry loadRegistry = LoadRegistry.get();
				InitCallback initCallback = watcher.initCallback;
				loadRegistry.getClass();
				Preconditions.checkNotNull(initCallback, "initCallback cannot be null");
				ReentrantReadWriteLock reentrantReadWriteLock = loadRegistry.lock;
				((ReadWriteLock) reentrantReadWriteLock).writeLock().lock();
				try {
					loadRegistry.initCallbacks.remove(initCallback);
				} finally {
					((ReadWriteLock) reentrantReadWriteLock).writeLock().unlock();
				}
			}
			watcher.enabled = enabled;
			if (enabled) {
				int loadState = LoadRegistry.get().getLoadState();
				// On enabling, the current load state is applied at once instead of waiting for a
				// later callback.
				keys.InitWatcher.applyState(watcher.target, loadState);
			}
		}
	}

	@Override
	public void onResult(Object obj){
		PasskeyResponse result = (PasskeyResponse) obj;
		Intrinsics.checkNotNullParameter(result, "result");
		CancellableContinuation cancellableContinuation = (CancellableContinuation) this.delegate;
		if (cancellableContinuation.isActive()) {
			cancellableContinuation.resumeWith(result);
		}
	}
	/**
	 * Writes the value big-endian, e.g. 258 gives bytes 00 00 01 02.
	 */
	public void writeInt(int value) {
		ByteArrayOutputStream byteArrayOutputStream = (ByteArrayOutputStream) this.delegate;
		byteArrayOutputStream.write((value >>> 24) & 255);
		byteArrayOutputStream.write((value >>> 16) & 255);
		byteArrayOutputStream.write((value >>> 8) & 255);
		byteArrayOutputStream.write(value & 255);
	}

	/**
	 * toByteArray gives minimal two's-complement bytes, so 255 is written as length 2 then 00 FF.
	 */
	public void writeBigInteger(BigInteger bigInteger) {
		writeBytes(bigInteger.toByteArray());
	}

	/**
	 * Writes a 4-byte length prefix and then the bytes, so a reader can split the values back out.
	 */
	public void writeBytes(byte[] data) {
		writeInt(data.length);
		try {
			((ByteArrayOutputStream) this.delegate).write(data);
		} catch (IOException e) {
			// The stream's write(byte[]) declares IOException, so it is rethrown unchecked.
			throw new IllegalStateException(e.getMessage(), e);
		}
	}
	@Override
	public int getParentEnd(){
		Callback layoutManager = (Callback) this.delegate;
		// The usable right edge is the layout width less the right padding.
		return layoutManager.width - layoutManager.getPaddingRight();
	}

	@Override
	public int getChildStart(View view){
		ViewGroup.MarginLayoutParams layoutParams = (ItemLayoutParams) view.getLayoutParams();
		((Callback) this.delegate).getClass();
		// Outer left edge of the child: its left less the decoration inset and the left margin.
		return view.getLeft() - ((ItemLayoutParams) view.getLayoutParams()).decorInsets.left - layoutParams.leftMargin;
	}
}
